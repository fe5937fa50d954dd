package app.module.shared;

/**
 * A start-up module; ModuleRegistry keeps one per start.
 */
public class SharedModule {
}
