/*
 * For the Timestamp type only, wraps the adapter looked up for Date in nh1; any other type yields
 * null.
 */
package unnamed;

import java.sql.Timestamp;
import java.util.Date;

// Timestamp adapter'ı, Date adapter'ı üzerinden üretilir
public class TimestampAdapterFactory implements no1 {

    @Override
    public final mo1 b(ke gson, up1 type) {
        if (type.a == Timestamp.class) {
            mo1 dateAdapter = gson.a(new up1<>(Date.class));
            return new nh1(dateAdapter);
        }
        return null;
    }

}
