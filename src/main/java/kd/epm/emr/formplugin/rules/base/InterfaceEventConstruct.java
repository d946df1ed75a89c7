/*
 * Holds an interface event: key, method name, post data and exactly three positional string
 * arguments. The arguments start as empty strings, and setArgs overwrites all three; @JsonProperty
 * lets Jackson serialize the private list.
 */
package kd.epm.emr.formplugin.rules.base;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class InterfaceEventConstruct {
    
    public String key;

    /** 方法名 */
    public String methodName;

    /** 入参 */
    @JsonProperty
    private List<String> args;

    public List<String> postData = new ArrayList<>();

    public InterfaceEventConstruct() {
        args = new ArrayList<>();
        args.add("");
        args.add("");
        args.add("");
    }

    public void setArgs(String arg1, String arg2, String arg3) {
        // Rebuilds the three slots first, because set cannot be called on a null list.
        if (args == null) {
            args = new ArrayList<>(3);
            args.add("");
            args.add("");
            args.add("");
        }
        args.set(0, arg1);
        args.set(1, arg2);
        args.set(2, arg3);
    }

    
}
