package api

typealias Converter<F, T> = app.locale.Converter<F, T>
