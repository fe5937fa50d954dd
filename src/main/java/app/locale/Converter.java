package app.locale;

import cloudconfig2.CloudConfig;
import java.lang.reflect.Type;

/** Turns a config row into an entity. */
public interface Converter<F, T> {

    T convert(F value);

    /** Picks the converter for a pair of types; the base picks none. */
    abstract class Factory {
        public <In, Out> Converter<In, Out> createConverter(CloudConfig cloudConfig, Type inType, Type outType) {
            return null;
        }
    }

    /** Factory of the entity converter of a client. */
    abstract class DefaultFactory {
    }
}
