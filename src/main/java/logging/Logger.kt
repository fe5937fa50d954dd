package logging

/** The cloud-config logger, under the name its update code imports. */
typealias Logger = log.Logger
