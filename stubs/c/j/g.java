// Stands in for c.j.g (obfuscated kotlin.reflect.KMutableProperty0, Kotlin stdlib): a writable
// property without receiver; a_2 is its Setter.
package c.j;

public interface g extends j, f_2 {
    a_2 getSetter();

    interface a_2 extends f_2.a_2 {
    }
}
