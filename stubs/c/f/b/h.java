// Stands in for c.f.b.h (obfuscated kotlin.jvm.internal.ClassBasedDeclarationContainer, Kotlin
// stdlib): a declaration container backed by a Java class, a() being that class.
package c.f.b;

public interface h extends c.j.d_2 {
    Class a();
}
