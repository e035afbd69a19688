/*
 * Holds the state that plugins and validators share during one organization operation: lazily read
 * settings, the operation's organizations by id, the ids that failed validation, the per-view
 * sorted trees and the current error handler. Validators register themselves as the handler, so
 * helper checks can report errors through whichever validator is running.
 */
package kd.bos.org.opplugin.model;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.org.model.OrgSeparation;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.yzj.config.YzjConfigServiceHelper;
import kd.bos.yzj.model.YzjConfig;

/**
 * 组织操作上下文：一次操作中插件与校验器共享的配置、数据及校验结果。
 */
public class OrgOpContext {

    private final ConfigProvider configProvider = new ConfigProvider();
    private final DataProvider dataProvider = new DataProvider();
    /** 组织id -> 操作数据 */
    private final Map<Long, ExtendedDataEntity> dataEntityMap = new LinkedHashMap<>();
    /** 校验出错的组织id */
    private final Set<Long> errorIds = new HashSet<>();
    /** 视图id -> 按上下级排好的组织树（顶层组织id -> 节点） */
    private final Map<Long, Map<Object, Map<String, Object>>> viewSortedOrgMap = new LinkedHashMap<>();
    /** 当前执行的校验器，供非校验器的检查记录错误 */
    private ErrorHandler errorHandler;

    public ConfigProvider getConfigProvider() {
        return configProvider;
    }

    public DataProvider getDataProvider() {
        return dataProvider;
    }

    public Map<Long, ExtendedDataEntity> getDataEntityMap() {
        return dataEntityMap;
    }

    public Set<Long> getErrorIds() {
        return errorIds;
    }

    public Map<Long, Map<Object, Map<String, Object>>> getViewSortedOrgMap() {
        return viewSortedOrgMap;
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /** 通过当前校验器记录组织错误 */
    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        // Goes to the most recently set handler. errorHandler starts null, so setErrorHandler has
        // to be called before any error is reported.
        errorHandler.addErrorMessage(dataEntity, message);
    }

    /**
     * Matches the signature of AbstractOrgOpValidator.addOrgErrorMessage, so a method reference
     * can be registered.
     */
    public interface ErrorHandler {
        void addErrorMessage(ExtendedDataEntity dataEntity, String message);
    }

    /**
     * 配置：云之家配置与组织分隔符，在一次操作中只读取一次。
     */
    public static class ConfigProvider {

        private YzjConfig yzjConfig;
        private OrgSeparation orgSeparation;

        public YzjConfig getYzjConfig() {
            // Read on first use and cached for the context's life, so later calls return the same
            // object.
            if (yzjConfig == null) {
                yzjConfig = YzjConfigServiceHelper.getConfig();
            }
            return yzjConfig;
        }

        public OrgSeparation getOrgSeparation() {
            if (orgSeparation == null) {
                orgSeparation = OrgUnitServiceHelper.getOrgSeparation();
            }
            return orgSeparation;
        }
    }

    /**
     * 数据：根组织。
     */
    public static class DataProvider {

        private Long rootOrgId;

        public Long getRootOrgId() {
            // Cached like the settings; the boxed Long lets null mean not yet read.
            if (rootOrgId == null) {
                rootOrgId = OrgUnitServiceHelper.getRootOrgId();
            }
            return rootOrgId;
        }
    }
}
