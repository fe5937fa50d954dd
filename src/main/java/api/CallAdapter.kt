package api

typealias CallAdapter<T, R> = app.locale.CallAdapter<T, R>
