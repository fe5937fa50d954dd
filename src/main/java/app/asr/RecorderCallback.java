package app.asr;

/**
 * What a recorder tells its owner: once before its first audio, each read of PCM with its level,
 * and once after it stops for good.
 */
public interface RecorderCallback {
    void onRecordPre();

    void onRecordPost();

    /**
     * data is a fresh array of exactly size bytes, so it may be kept or posted on.
     */
    void onAudioData(byte[] data, int size);

    void onVoiceVolume(double volume);
}
