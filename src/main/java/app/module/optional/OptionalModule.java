package app.module.optional;

/**
 * A start-up module; ModuleRegistry keeps one per start.
 */
public class OptionalModule {
}
