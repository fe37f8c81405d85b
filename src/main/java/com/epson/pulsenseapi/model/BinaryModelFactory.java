package com.epson.pulsenseapi.model;

import com.epson.pulsenseview.wellnesscommunication.utility.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Factory Model for IBinaryModel instance.
 */
public class BinaryModelFactory {

    /**
     * Creates the IBinaryModel instance.
     * @param klass the class to IBinaryModel instance.
     * @param value bytes of data.
     * @return the IBinaryModel instance that has been created. When invalid value given, returns null.
     */
    public static IBinaryModel create(Class<? extends IBinaryModel> klass, byte[] value) {
        // Stays null when any of the five caught reflection failures occurs; the error is logged
        // and null is returned, so callers must check. Other exceptions, including any thrown from
        // setBytes, propagate.
        IBinaryModel model = null;
        try {
            Constructor<? extends IBinaryModel> con;

            // The no-argument declared constructor plus setAccessible lets the factory reach the
            // private constructors that the models declare.
            con = klass.getDeclaredConstructor();
            con.setAccessible(true);

            model = con.newInstance();
            model.setBytes(value);
        } catch (InstantiationException e) {
            Logger.e(e.getLocalizedMessage());
        } catch (IllegalAccessException e) {
            Logger.e(e.getLocalizedMessage());
        } catch (NoSuchMethodException e) {
            Logger.e(e.getLocalizedMessage());
        } catch (IllegalArgumentException e) {
            Logger.e(e.getLocalizedMessage());
        } catch (InvocationTargetException e) {
            Logger.e(e.getLocalizedMessage());
        }

        return model;
    }
}
