/*
 * IBoolValue for the DataWings global env builder whose isTrue returns the value fixed at
 * construction.
 */
package app.wings.env;

import com.uc.datawings.DataWingsEnv;

public final class ConstantBoolValue implements DataWingsEnv.GlobalEnvBuilder.IBoolValue {
    public final boolean value;

    public ConstantBoolValue(boolean value) {
        this.value = value;
    }

    @Override
    public boolean isTrue() {
        return this.value;
    }
}
