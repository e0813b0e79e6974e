package app.cms;

import com.uc.framework.cms.CmsResourceData;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The type CmsResourceData with the given class as its type argument.
 */
public class CmsResourceType<T> implements ParameterizedType {

    /**
     * Despite its name, this holds the type argument; getRawType always returns CmsResourceData.
     */
    public Class<?> rawType;

    public CmsResourceType(Class<T> rawType) {
        this.rawType = rawType;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[]{rawType};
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
