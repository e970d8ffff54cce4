// Stands in for c.j.i (obfuscated kotlin.reflect.KProperty, Kotlin stdlib); a_2 is its Getter.
package c.j;

public interface i extends b_2 {
    interface a_2 extends b_2 {
    }
}
