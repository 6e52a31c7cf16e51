/*
 * Runnable that holds a ConfigManager reference and whose run does nothing.
 */
package com.uc.sticker.manager;

class ConfigNoopTask implements Runnable{
    
    final ConfigManager owner;
    
    ConfigNoopTask(ConfigManager owner){
        this.owner = owner;
    }
    
    @Override
    public void run() {
   
    }

}
