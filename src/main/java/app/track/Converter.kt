package app.track

interface Converter {
    /**
     * Sends the given request and answers with its TrackResponse.
     */
    fun convert(trackRequest: TrackRequest): TrackResponse
}
