package app.call

/** The cloud-config service result, under the name the track SDK's config interfaces use. */
typealias Call<T> = observable.Observable<T>
