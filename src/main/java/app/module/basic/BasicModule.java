package app.module.basic;

/**
 * A start-up module; ModuleRegistry keeps one per start.
 */
public class BasicModule {
}
