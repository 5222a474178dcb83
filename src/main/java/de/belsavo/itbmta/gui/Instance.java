/*
 * Keeps instance values in insertion order, each added as empty, array or representative;
 * getValueAt returns null instead of throwing for an index outside 0 to size-1.
 */
package de.belsavo.itbmta.gui;

import java.util.Vector;

public class Instance {
    private Vector<InstanceValue> values = new Vector<InstanceValue>();
    
    public void addEmptyValue(){
        values.add(InstanceValue.empty());
    }
    
    public void addInstancesArray(InstancesArray array){
        values.add(InstanceValue.array(array));
    }
    
    public void addRepresentativeValue(RepresentativeValue value){
        values.add(InstanceValue.representative(value));
    }
    
    public InstanceValue getValueAt(int idx){
        if(idx>=0&&idx<values.size()){
            return values.get(idx);
        }
        else{
            return null;
        }
    }
}
