// Stand-in for the visualization-assist SDK's @TrackField annotation (outside code): marks the
// page-property fields that events copy, under `value` or the field name.
package com.heytap.nearx.visulization_assist

@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class TrackField(val value: String = "")
