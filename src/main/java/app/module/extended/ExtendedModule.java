package app.module.extended;

/**
 * A start-up module; ModuleRegistry keeps one per start.
 */
public class ExtendedModule {
}
