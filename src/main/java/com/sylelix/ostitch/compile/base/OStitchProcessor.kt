/*
 * Abstract annotation processor base adding only an empty companion object.
 */
package com.sylelix.ostitch.compile.base

import javax.annotation.processing.AbstractProcessor

abstract class OStitchProcessor : AbstractProcessor() {
    companion object
}
