// Stands in for c.j.c_2 (obfuscated kotlin.reflect.KClass, Kotlin stdlib).
package c.j;

public interface c_2 extends d_2 {
}
