// Stands in for c.j.f_2 (obfuscated kotlin.reflect.KMutableProperty, Kotlin stdlib); a_2 is its
// Setter.
package c.j;

public interface f_2 extends i {
    interface a_2 extends b_2 {
    }
}
