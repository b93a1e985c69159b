/*
 * Groups a flat list of disease filters by father disease name. The names keep the order in which
 * they are first met, and each group keeps its filters in list order. For example, [A1, B1, A2]
 * gives names [A, B], with group A holding [A1, A2].
 */
package cn.velmeria.health.manager.drugs;

import cn.velmeria.health.entity.DiseaseConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Disease filters grouped by their father disease name, the names in first-seen order.
 */
class DiseaseConfigGroups {
    /**
     * names lists the same keys as configs in the same order; the LinkedHashMap keeps that
     * insertion order for iteration too.
     */
    final ArrayList<String> names = new ArrayList<String>();
    final Map<String, ArrayList<DiseaseConfig>> configs = new LinkedHashMap<String, ArrayList<DiseaseConfig>>();

    DiseaseConfigGroups(ArrayList<DiseaseConfig> list) {
        // A null list leaves both names and configs empty.
        if (list == null) {
            return;
        }
        for (DiseaseConfig config : list) {
            // LinkedHashMap accepts a null key, so filters with a null father name form one group
            // of their own.
            ArrayList<DiseaseConfig> group = configs.get(config.getfDiseaseName());
            if (group == null) {
                group = new ArrayList<DiseaseConfig>();
                configs.put(config.getfDiseaseName(), group);
                names.add(config.getfDiseaseName());
            }
            group.add(config);
        }
    }
}
