/*
 * Runs a configured list of Executor beans once, after the root Spring application context
 * finishes refreshing. On the first qualifying ContextRefreshedEvent it hands the context to
 * SpringContextUtil, then calls each executor in list order, so executors can look up beans
 * through that utility; afterPropertiesSet does nothing.
 */
package com.melnelor.bdf.base;

import com.melnelor.bdf.base.executor.Executor;
import com.melnelor.bdf.util.log.Loggers;
import com.melnelor.bdf.util.spring.SpringContextUtil;

import java.util.List;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

public class GlobalContextInitializer implements InitializingBean, ApplicationListener<ContextRefreshedEvent> {

	private boolean hasInitialized = false;
	
	private List<Executor> executorList;
	
	public List<Executor> getExecutorList() {
		return executorList;
	}

	public void setExecutorList(List<Executor> executorList) {
		this.executorList = executorList;
	}

	public void afterPropertiesSet() throws Exception {
	}

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		
		// Events from child contexts (those with a parent) are ignored, and the flag keeps a later
		// refresh of the root context from running the executors again.
		if (!this.hasInitialized
				&& event.getApplicationContext() != null
				&& event.getApplicationContext().getParent()==null
				) 
		{
			SpringContextUtil.resetApplicationContext(event.getApplicationContext());
			Loggers.info(this, "start call Executors");
			
			if(executorList != null && executorList.size()>0)
			{
				for(int i=0;i<executorList.size();i++)
				{
					try
					{
						// A failing executor is logged with its list index and the loop goes on,
						// so one failure does not stop the executors after it.
						executorList.get(i).execute();
					}catch(Exception ex)
					{
						Loggers.error(this, "the " + i + " executor error");
						Loggers.error(this, ex);
					}
				}
			}
			
			Loggers.info(this, "successful call Executors");		
			// Set even when some executors failed, so failed ones are never retried on later
			// refreshes.
			this.hasInitialized=true;
		}
		
	}

}
