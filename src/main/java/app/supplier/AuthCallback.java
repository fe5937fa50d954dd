package app.supplier;

/**
 * @Description 认证信息监听器
 */
public interface AuthCallback {

    /**
     * 认证信息回调
     */
    void onAuthCredentials(String key, String token, String code);
}
