/*
 * A collection configuration as the collection pages use it: the information groups it collects
 * and the certificate types it accepts.
 */
package kd.hr.hom.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * @description: 信息采集配置
 */
public class InfoGroupConfigEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<InfoGroupEntity> infoGroupEntityList = new ArrayList<>();
    private List<InfoGroupCertEntity> infoGroupCertEntityList = new ArrayList<>();

    public List<InfoGroupEntity> getInfoGroupEntityList() {
        return infoGroupEntityList;
    }

    public void setInfoGroupEntityList(List<InfoGroupEntity> infoGroupEntityList) {
        this.infoGroupEntityList = infoGroupEntityList;
    }

    public List<InfoGroupCertEntity> getInfoGroupCertEntityList() {
        return infoGroupCertEntityList;
    }

    public void setInfoGroupCertEntityList(List<InfoGroupCertEntity> infoGroupCertEntityList) {
        this.infoGroupCertEntityList = infoGroupCertEntityList;
    }
}
