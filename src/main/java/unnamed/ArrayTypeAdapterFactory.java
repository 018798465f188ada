/*
 * Returns null for any type token that is neither a GenericArrayType nor an array Class; for
 * arrays it fetches the component type's entry from gson.a and wraps it in an a9 with the
 * component's raw class.
 */
package unnamed;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

public class ArrayTypeAdapterFactory implements no1 {
    @Override
    public final mo1 b(ke gson, up1 typeToken) {
        mo1 componentTypeAdapter;
        Type type = typeToken.b;
        boolean isGenericArray = type instanceof GenericArrayType;
        if (!isGenericArray && (!(type instanceof Class) || !((Class) type).isArray())) {
            return null;
        }
        // A generic array such as List<String>[] yields List<String> here, while a plain array
        // like int[] yields its element Class.
        Type componentType = isGenericArray ? ((GenericArrayType) type).getGenericComponentType() : ((Class) type).getComponentType();
        componentTypeAdapter = gson.a(new up1<>(componentType));
        return new a9(gson, componentTypeAdapter, TypeUtils.getRawType(componentType));
    }
}
