// Stands in for c.f.b.a.a_2 (obfuscated kotlin.jvm.internal.markers.KMappedMarker, Kotlin stdlib),
// the marker the in-source c/f/b/a/ markers extend.
package c.f.b.a;

public interface a_2 {
}
