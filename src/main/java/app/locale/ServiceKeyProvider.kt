package app.locale

/** The service settings of the cloud-config client, under the name the track SDK uses. */
typealias ServiceKeyProvider = api.ServiceSettings
