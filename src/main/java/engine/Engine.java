package engine;

/**
 * An engine handed to a client. EngineManager calls destroy when the client's engines are cleared
 * or the service goes away.
 */
public interface Engine {
    void destroy();
}
