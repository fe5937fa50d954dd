package app.track

interface Converter {
    /**
     * Builds a ConvertResult from what the given ReflectUtil exposes.
     */
    fun convert(reflectUtil: ReflectUtil): TrackResponse
}
