/*
 * Immutable holder that pairs a ResourceStatus with optional data and an optional message, built
 * through the success, error and loading factories. Equality, hashing and the string form cover
 * all three fields, in the manner of a Kotlin data class.
 */
package app.feed.state;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * 整理错误、加载逻辑
 */
public final class Resource<T> {
    @NonNull
    public final ResourceStatus status;
    @Nullable
    public final T data;
    @Nullable
    public final String message;

    /**
     * A null status fails the Kotlin null check, which throws before the throw null line; data and
     * message may be null.
     */
    public Resource(@NonNull ResourceStatus status, @Nullable T data, @Nullable String msg) {
        if (status == null) {
            Intrinsics.checkNotNullParameter(status, "status");
            throw null;
        }
        this.status = status;
        this.data = data;
        this.message = msg;
    }

    public static <T> Resource<T> success(@Nullable T data) {
        return new Resource<>(ResourceStatus.SUCCESS, data, null);
    }

    /**
     * Only error takes a message, and that message must not be null; success and loading leave it
     * null.
     */
    public static <T> Resource<T> error(@NonNull String msg, @Nullable T data) {
        if (msg == null) {
            Intrinsics.checkNotNullParameter(msg, "msg");
            throw null;
        }
        return new Resource<>(ResourceStatus.ERROR, data, msg);
    }

    public static <T> Resource<T> loading(@Nullable T data) {
        return new Resource<>(ResourceStatus.LOADING, data, null);
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Resource) {
                Resource other = (Resource) obj;
                if (!Intrinsics.areEqual(this.status, other.status) || !Intrinsics.areEqual(this.data, other.data) || !Intrinsics.areEqual(this.message, other.message)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier hash over status, data and message, using 0 for a null field.
        // Example: with status hash s and null data and message, the result is s*31*31, that is
        // 961s.
        int result = this.status != null ? this.status.hashCode() : 0;
        result *= 31;
        T data = this.data;
        int partial = (result + (data != null ? data.hashCode() : 0)) * 31;
        String message = this.message;
        result = partial + (message != null ? message.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Resource(status=" + this.status + ", data=" + this.data + ", message=" + this.message + ")";
    }
}
