// Stand-in for the platform's ILocaleString: a text in several languages, keyed by language code.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {

    String getLocaleValue();
}
