// Stands in for c.j.k (obfuscated owner of the kotlin.reflect.KProperty1 Getter, Kotlin stdlib).
package c.j;

public interface k {
    interface a_2 extends i.a_2 {
    }
}
