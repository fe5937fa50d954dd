// Stand-in for an obfuscated Retrofit parameter annotation (qa.u_2): a Map whose entries are the call's parameters.
package qa;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface u_2 {
}
