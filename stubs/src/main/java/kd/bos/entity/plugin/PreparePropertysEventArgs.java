// Stand-in for the platform's PreparePropertysEventArgs: the fields an operation loads. The
// stand-in loads whole objects, so the list is only kept.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {

    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
