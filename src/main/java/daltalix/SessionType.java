/*
 * Lists the two session kinds, each with its string value, which toString wraps for log output.
 */
package daltalix;

public enum SessionType {
    SZM("SZM"),
    OEWA("OEWA");

    public final String value;

    SessionType(String state) {
        this.value = state;
    }

    @Override
    public String toString(){
        return "IOLSessionType{" +
                "state='" + value + "'}";
    }
}
