/*
 * Checks the value arguments of two annotation descriptors. The lazy descriptor built with null
 * yields a single message argument. The Java descriptor maps a retention-policy name in its first
 * argument to an AnnotationRetention entry and caches the map. It gives an empty map when the name
 * is unknown or there is no argument.
 */
package annotation.values;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import constants.ConstantValue;
import constants.EnumValue;
import javastructure.JavaAnnotation;
import javastructure.JavaEnumValueAnnotationArgument;
import names.Name;
import resolve.ResolverContext;
import storage.ModuleName;

public class AnnotationDescriptorTest {
    private final ResolverContext context = new ResolverContext(new ModuleName("test"));

    private static JavaAnnotation withFirstArgument(String entry) {
        // The annotation is a lambda returning its argument list: one enum argument named value,
        // with the given entry.
        return () -> List.of(new JavaEnumValueAnnotationArgument(new Name("value"), new Name(entry)));
    }

    @Test
    public void deprecatedDescriptorCarriesTheFixedMessage() {
        Map<Name, ConstantValue<?>> arguments = new LazyAnnotationDescriptor(null, context).getAllValueArguments();
        assertEquals(1, arguments.size());
        assertEquals("Deprecated in Java", arguments.get(new Name("message")).getValue());
    }

    @Test
    public void javaDescriptorMapsItsFirstArgumentOnceAndIsEmptyWhenItCannotBeMapped() {
        JavaAnnotationDescriptor descriptor = new JavaAnnotationDescriptor(withFirstArgument("CLASS"), context);
        Map<Name, ConstantValue<?>> arguments = descriptor.getAllValueArguments();
        EnumValue value = (EnumValue) arguments.get(new Name("value"));
        assertEquals("kotlin.annotation.AnnotationRetention", value.getEnumClassFqName().asString());
        // CLASS comes out as BINARY, so the entry is translated, not copied by name.
        assertEquals("BINARY", value.getEntryName().asString());
        // The second call returns the same instance, so the map is computed once and then cached.
        assertSame(arguments, descriptor.getAllValueArguments());

        assertTrue(new JavaAnnotationDescriptor(withFirstArgument("NOT_A_POLICY"), context)
                .getAllValueArguments().isEmpty());
        assertTrue(new JavaAnnotationDescriptor(List::of, context).getAllValueArguments().isEmpty());
    }
}
