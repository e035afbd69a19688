// Stand-in for the platform's BaseBatchHandler: hands a list on in batches of a given size.
package kd.bos.base.utils;

import java.util.List;
import java.util.function.Consumer;

public class BaseBatchHandler {

    public static <T> void handle(List<T> list, int batchSize, Consumer<List<T>> handler) {
        for (int from = 0; from < list.size(); from += batchSize) {
            handler.accept(list.subList(from, Math.min(from + batchSize, list.size())));
        }
    }
}
