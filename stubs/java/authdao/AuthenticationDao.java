/*
 * Stand-in for the maker's shield SDK auth-code DAO: the auth code kept for each caller package.
 */
package authdao;

public interface AuthenticationDao {
    /** Stores the package's auth code, replacing the one kept before. */
    void insert(String packageName, String authCode);

    /** The package's auth code, or null when none is kept. */
    String queryAuthCode(String packageName);
}
