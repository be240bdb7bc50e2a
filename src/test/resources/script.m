size 100 100
cell 10
area
1
end
script 5
set(a,1)
if(a,1)
if(b,2)
set(r,wrong)
else
set(r,inner)
endif
yield(x,y)
else
set(r,outer)
endif
set(after,1)
end
