# first stage: walls (0) around a 720x760 floor (1); the hero enters at 200,300
# trigger 801 (a stone tablet, FIRE while standing on it: its task, then a save): column 3 row 8 = x 120-160, y 320-360
# exit 20 (the way back out, to the world map): column 0 rows 11-12 = x 0-40, y 440-520
size 800 840
cell 40
color 404040
back /stage1.png
area
0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 801 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
20 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
20 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 1 0
0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0
end
obj tw1.an 400 200 level=1
obj db.an 600 200 level=1
obj qb.an 640 400 level=1
obj ss.an 400 420 level=1
obj fqboss.an 160 560 level=1
obj szbboss.an 400 620 level=1
obj ycboss.an 640 620 level=1
obj rcboss.an 200 740 level=1
obj zef.an 560 760 level=1
obj shitou.an 280 440
script 801
getTaskStatus(t1,st)
if(st,0)
acceptTask(t1)
alert(石碑上刻着：击败山谷里的一名盗匪。)
else
if(st,2)
completeTask(t1)
endTask(t1)
addhp
alert(盗匪已被击败，体力全部恢复。)
endif
endif
confirm(是否存档？)
if(confirm,0)
save
endif
end
script 20
alert(这是出山的路。)
endmap(1,0)
bigmap(1,0)
end
script 700
alert(山谷中的盗匪已被全部击败！)
end
