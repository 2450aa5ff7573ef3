/*
 * Extends the GUID contract with a realm GUID mapped to column REALMGUID.
 */
package com.melnelor.bdf.base.data;

import javax.persistence.Column;

public interface Resource   extends HasGuid{

    @Column(name="REALMGUID",length = 64)
    public String getRealmGuid();
    
    public void setRealmGuid(String realmGuid);
}
