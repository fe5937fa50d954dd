package app.module.common;

/**
 * A start-up module; ModuleRegistry keeps one per start.
 */
public class CommonModule {
}
