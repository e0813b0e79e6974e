package app.cms;

import com.uc.framework.cms.CmsResourceData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The type CmsResourceData with the given class as its type argument.
 */
public class CmsResourceType<T> implements ParameterizedType {

    /**
     * The type argument; getRawType always returns CmsResourceData.
     */
    public Class<?> typeArgument;

    public CmsResourceType(Class<T> typeArgument) {
        this.typeArgument = typeArgument;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{typeArgument};
    }

    @Override
    public Type getOwnerType() {
        // The type is top-level, so it has no owner.
        return null;
    }

    @Override
    public Type getRawType() {
        return CmsResourceData.class;
    }
}
