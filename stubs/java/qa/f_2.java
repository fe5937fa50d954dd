// Stand-in for an obfuscated Retrofit method annotation (qa.f_2): the relative path of an HTTP call.
package qa;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface f_2 {
    String value();
}
