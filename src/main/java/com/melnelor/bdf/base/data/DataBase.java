/*
 * Runtime type annotation, inherited by subclasses, that names the database an entity class
 * belongs to. SessionFactoryManagerImpl uses its value as the key into its session factory maps.
 */
package com.melnelor.bdf.base.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 数据库源信息注解
 * 
 */
@Target( { ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface DataBase {

	String ORUP = "orup";

	String Model = "model"; // 代表建模数据库

	String Instance = "instances";

	String BDE_Instance = "bde_distinst"; 

	String value(); // 数据库名称
}
