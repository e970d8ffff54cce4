// Stands in for c.j.d_2 (obfuscated kotlin.reflect.KDeclarationContainer, Kotlin stdlib).
package c.j;

public interface d_2 {
}
