package unnamed;

import java.util.Date;

public class HourlyForecast2 {

    @JsonField("startTime")
    private Date startTime;

    @JsonField("precipitationIntensity")
    private float precipitationIntensity;

    @JsonField("precipitationChance")
    private float precipitationChance;

    public final float getPrecipitationChance() {
        return precipitationChance;
    }

    public final float getPrecipitationIntensity() {
        return precipitationIntensity;
    }
}
