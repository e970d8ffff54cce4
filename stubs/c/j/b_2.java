// Stands in for c.j.b_2 (obfuscated kotlin.reflect.KCallable, Kotlin stdlib): something callable.
package c.j;

public interface b_2 {
    Object call(Object... args);
}
