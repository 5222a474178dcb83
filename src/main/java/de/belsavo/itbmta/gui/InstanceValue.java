/*
 * Wraps an InstancesArray, a RepresentativeValue or neither. The private constructor and the three
 * factories set at most one of them. isArray tests only the array, so empty and representative
 * values both report false; callers tell those apart by a null check on getRepresentativeValue.
 */
package de.belsavo.itbmta.gui;

public class InstanceValue{
    
    private final InstancesArray instancesArray;
    private final RepresentativeValue repValue;
    
    private InstanceValue(InstancesArray array, RepresentativeValue repValue){
        this.instancesArray = array;
        this.repValue = repValue;
    }
    
    public boolean isArray(){
        return instancesArray != null;
    }
    
    public InstancesArray getInstancesArray(){
        return instancesArray;
    }
    
    public RepresentativeValue getRepresentativeValue(){
        return repValue;
    }
    
    public static InstanceValue empty(){
        return new InstanceValue(null, null);
    }
    
    public static InstanceValue array(InstancesArray array){
        return new InstanceValue(array, null);
    }
    
    public static InstanceValue representative(RepresentativeValue repValue){
        return new InstanceValue(null, repValue);
    }

}
