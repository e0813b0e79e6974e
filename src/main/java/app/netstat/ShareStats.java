/*
 * Two line-speed levels, each with a description and a numeric code, with valueOfCode mapping a
 * code back to its level.
 */
package app.netstat;

/**
 * 线路速度
 */
public enum ShareStats {
    /**
     * 线路速度1级
     */
    Slow("弱网络",1),
    /**
     * 线路速度5级
     */
    Fast("强网络",5);

    public final String desc;
    public final int code;
    private ShareStats(String desc,int code){
        this.desc=desc;
        this.code=code;
    }

    /**
     * Only code 1 yields Slow; every other code, including 5, 0 or 3, yields Fast.
     */
    public static ShareStats valueOfCode(int code){
        ShareStats shareStats = Slow;
        switch (code){
            case 1: shareStats=Slow; break;
            default: shareStats =Fast;
        }
        return shareStats;

    }

    public int getCode(){
        return this.code;
    }

    public String getDesc(){
        return this.desc;
    }
}
