package api

import cloudconfig2.CloudConfig

/** Supplies the check-update URL of a cloud-config client. */
internal interface AreaHost {
    fun bind(cloudConfig: CloudConfig) {}

    fun getArea(): String
}
