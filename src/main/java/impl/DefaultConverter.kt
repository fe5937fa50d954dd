package impl

import app.locale.Converter
import cloudconfig.EntityConverter

/** The converter factories of a client: entity rows to `@DataField` classes. */
internal object DefaultConverter {
    fun factory(): Converter.Factory = EntityConverter.getEntityFactory()

    fun entityFactory(): Converter.DefaultFactory = EntityConverter.getDefaultFactory()
}
