/*
 * Chooses between the production environment and the test environment.
 */
package tracker

enum class Environment {
    /**
     * 线上环境
     */
    RELEASE,

    /**
     * 测试环境
     */
    TEST
}
