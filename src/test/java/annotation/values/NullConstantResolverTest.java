package annotation.values;

import static org.junit.Assert.assertNull;

import org.junit.Test;

import descriptors.PropertyDescriptor;
import javastructure.JavaField;

public class NullConstantResolverTest {
    @Test
    public void findsNoConstant() {
        ConstantResolver resolver = ConstantResolver.NullConstantResolver.INSTANCE;
        assertNull(resolver.resolveConstant(new JavaField() {}, new PropertyDescriptor() {}));
    }
}
