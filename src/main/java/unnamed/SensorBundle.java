/*
 * DataBundle holding eleven public ClockSource fields and five public StateHolder fields with no
 * logic; callers assign and read them directly, and each starts as null.
 */
package unnamed;

public final class SensorBundle implements DataBundle
{
    public ClockSource clockOne;
    public ClockSource clockTwo;
    public ClockSource clockThree;
    public ClockSource clockFour;
    public ClockSource clockFive;
    public ClockSource clockSix;
    public ClockSource clockSeven;
    public ClockSource clockEight;
    public ClockSource clockNine;
    public ClockSource clockTen;
    public ClockSource clockEleven;
    public StateHolder stateOne;
    public StateHolder stateTwo;
    public StateHolder stateThree;
    public StateHolder stateFour;
    public StateHolder stateFive;
}
